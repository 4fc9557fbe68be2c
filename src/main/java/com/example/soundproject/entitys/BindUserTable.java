/*
 * Plain record that links a phone number to a collection module code and gives it a numeric user
 * level.
 */
package com.example.soundproject.entitys;

public class BindUserTable {
    public String BindUserID;              //绑定用户ID
    public String GatheringModuleCode;              //采集模块编号
    public String BindPhone;              //绑定电话
    public int UserLevel;              //用户级别(0：厂家用户，1：运维人员，2：管理人员)

}
