/*
 * Plain record for one sensor module, made of public fields and a constructor for the identity and
 * state values. Every value is held as a String except the point count.
 */
package com.example.soundproject.entitys;

public class DevInfo{
    /**
     * Sets only the seven identity and state fields. Item2 to Item4 and the creator and modifier
     * fields stay null, and SoundDevPointCount stays 0, until assigned directly.
     */
    public DevInfo(String soundDevID, String soundDevName, String soundDevCode, String soundDevDesc, String soundDevImgSrc, String soundDevState, String devTempState){
        SoundDevID = soundDevID;              //传感器模块ID
        SoundDevName = soundDevName;              //传感器模块名称
        SoundDevCode = soundDevCode;              //传感器模块编号
        SoundDevDesc = soundDevDesc;              //传感器模块描述
        SoundDevImgSrc = soundDevImgSrc;              //传感器模块图片路径
        SoundDevState = soundDevState;              //传感器模块状态
        DevTempState = devTempState;              //传感器模块温度状态 0：正常，1：告警，2：超限
    }

    public String SoundDevID;              //传感器模块ID
    public String SoundDevName;              //传感器模块名称
    public String SoundDevCode;              //传感器模块编号
    public String SoundDevDesc;              //传感器模块描述
    public String SoundDevImgSrc;              //传感器模块图片路径
    public String SoundDevState;              //传感器模块状态
    /**
     * Held as a String, so the states must be compared as "0", "1" or "2", not as numbers.
     */
    public String DevTempState;              //传感器模块温度状态 0：正常，1：告警，2：超限
    public String Item2;              //备注2
    public String Item3;              //备注3
    public String Item4;              //备注4
    public String Creator;              //创建人
    public String CreateDate;              //创建日期
    public String Modifier;              //修改人
    public String ModifyDate;              //修改日期
    public int SoundDevPointCount;              //振动点个数
}
