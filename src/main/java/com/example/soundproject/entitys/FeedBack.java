package com.example.soundproject.entitys;

/**
 * 反馈信息表
 */
public class FeedBack {
    public String FeedBackID;              //反馈ID
    public String RelationName;              //联系人
    public String RelationType;              //联系电话
    public String Content;              //反馈内容
    public String HandFlag;              //处理状态 0:未处理  1：已处理
    public String ResultTime;              //处理时间
    public String ResultDesc;              //处理结果说明
    public String FeedBackTime;              //反馈时间
    public String Creator;              //创建人
    public String CreateDate;              //创建日期
    public String Modifier;              //修改人
    public String ModifyDate;              //修改日期

}
