package com.example.soundproject.entitys;

import java.io.Serializable;

/**
 * 传感器模块文件表
 */
public class SoundNormalFiles implements Serializable {
    public String SoundNormalFileID;              //文件ID
    public String GatheringModuleCode;              //采集模块编号
    public String SoundPointCode;              //测点编号
    public String SoundDevID;              //传感器模块ID
    public String SoundNormalFileName;              //采集的声音文件名
    public String SoundNormalFileSrc;              //采集的声音文件路径
    public String LoadFlag;              //是否拉取 0：未拉取，1：已拉取
    public String SoundNormalFileType;              //SoundType 0：正常声音，1：滤波声音，2：正常FFT图片，3：滤波FFT图片
    public String Item3;              //备注3
    public String Item4;              //备注4
    public String SetTime;              //采集时间
    public String IsEnable;              //是否启用
    public String Creator;              //创建人
    public String CreateDate;              //创建日期
    public String Modifier;              //修改人
    public String ModifyDate;              //修改日期

}
