package com.example.soundproject.entitys;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    public String SoundFileID;              //声音文件ID
    public String SoundPointID;              //测点ID
    public String GatheringModuleCode;              //采集模块编号
    public String SoundPointCode;              //测点编号
    public String SoundDevID;              //传感器模块ID
    public String SoundFileName;              //采集的声音文件名
    public String SoundFileSrc;              //采集的声音文件路径
    public int image;              //采集的声音文件状态 0:未上传，1：已上传
    public String RecordTime;              //采集时间
    public String FileDesc;              //采集声音时的感受描述
    public double TempMax;              //温度最大值
    public double TempAvg;              //温度平均值
    public String ManualWarnFlag;              //严重警告 0:正常，1:严重警告
    public String FllowFlag;              //问题已处理 0:未处理，1:已处理
    public String DeNoiseFlag;              //是否去噪 0:未去噪，1:去噪
    public String SampleFlag;              //是否为标准 0:正常,1:标准
    public String UpLoadFlag;              //是否上传 0:未上传,1:已上传
    public String SoundFileState;              //FFT状态 0:正常,1:去噪,2:FFT,3:报警
    public String Creator;              //创建人
    public String CreateDate;              //创建日期
    public String Modifier;              //修改人
    public String ModifyDate;              //修改日期
    public String ReMark;              //备注

}
