/*
 * Holds one app update log entry as public String fields, with no behaviour of its own. Update
 * times and create or modify dates are also plain strings, so callers parse or format them.
 */
package com.example.soundproject.entitys;

public class AppUpadeLog {
    public String AppUpdateLID;              //App更新日志ID
    public String AppName;              //App名称
    public String AppVer;              //App版本
    public String FileSrc;              //文件路径
    public String UpdateRemark;              //更新说明
    public String UpdateTime;              //更新时间
    public String UpdateDesc1;              //更新描述1
    public String UpdateDesc2;              //更新描述2
    public String Creator;              //创建人
    public String CreateDate;              //创建日期
    public String Modifier;              //更改人
    public String ModifyDate;              //更改日期


}
