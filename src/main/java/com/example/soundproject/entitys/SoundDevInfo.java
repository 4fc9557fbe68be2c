/*
 * Device record whose fields start as 0 or empty strings, so a new instance has no null fields.
 */
package com.example.soundproject.entitys;

//设备信息表
public class SoundDevInfo {
    public long rowid = 0;
    public String devcode = "";                  //设备编号
    public String username = "";                 //用户名
    public String phonenum = "";                 //手机号
    public String update_time = "";              //更新时间
}
