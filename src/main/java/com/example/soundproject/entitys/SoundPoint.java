/*
 * Serializable description of one measuring point. It covers identity, periodic or triggered
 * acquisition settings, temperature readings and thresholds, and further load, speed and
 * template-file fields. The constructor fills the core acquisition settings, and every other field
 * keeps its Java default (null, 0 or 0.0) until set directly. Flag and state values are strings
 * such as "0" or "1", while cycles, counts and trigger numbers are ints.
 */
package com.example.soundproject.entitys;

import java.io.Serializable;

public class SoundPoint implements Serializable {
    /**
     * Takes 18 positional arguments. The thresholds come last as max then min, the reverse of
     * their field declaration order, so a caller that swaps them silently stores inverted limits.
     */
    public SoundPoint(
    String soundPointID,
     String gatheringModuleID,
     String soundPointName,
     String soundPointCode,
     String soundPointPosition,
     String soundPointDesc,
     String soundPointImgSrc,
    int TempMax,
    int TempAvg,
     String soundPointState,
     String acquisitionType,
     int acquisitionCycle,
     int acquisitionCount,
     String acquisitionTime,
     int triggerSignalNo,
     String triggerSignalValue,
     double tempThresholdMax,
     double tempThresholdMin){
        SoundPointID = soundPointID;               //测点ID
        GatheringModuleID = gatheringModuleID;               //采集模块ID
        SoundPointName = soundPointName;               //测点名称
        SoundPointCode = soundPointCode;               //测点编号
        SoundPointPosition = soundPointPosition;               //测点位置
        SoundPointDesc = soundPointDesc;               //测点描述
        SoundPointImgSrc = soundPointImgSrc;              //外观图片路径
        // The parameter has the same name as the field, so "this." is required. Without it the
        // parameter would be assigned to itself and the field would stay 0.0. The int argument
        // widens to double, so a value of 37 is stored as 37.0.
        this.TempMax = TempMax;               //最大温度
        this.TempAvg = TempAvg;               //平均温度
        SoundPointState = soundPointState;               //测点状态  0：检测，1：停用
        AcquisitionType = acquisitionType;               //采集类型 0：周期性采集，1：触发性采集
        AcquisitionCycle = acquisitionCycle;               //采集周期(秒)
        AcquisitionCount = acquisitionCount;               //采集次数(次)
        AcquisitionTime = acquisitionTime;               //采集具体时间(时分:01:01)
        TriggerSignalNo = triggerSignalNo;               //触发信号编号(0-3)
        TriggerSignalValue = triggerSignalValue;               //触发信号值(0:断开,1:闭合)
        TempThresholdMax = tempThresholdMax;              //温度阈值(0-50)
        TempThresholdMin = tempThresholdMin;    //温度阈值(0-50)
    }



    public String SoundPointID;               //测点ID
    public String GatheringModuleID;               //采集模块ID
    public String SoundPointName;               //测点名称
    public String SoundPointCode;               //测点编号
    public String SoundPointPosition;               //测点位置
    public String SoundPointDesc;               //测点描述
    public String SoundPointImgSrc;               //外观图片路径
    public double TempMax;               //最大温度
    public double TempAvg;               //平均温度
    public String SoundPointState;               //测点状态  0：检测，1：停用
    public String AcquisitionType;               //采集类型 0：周期性采集，1：触发性采集
    public int AcquisitionCycle;               //采集周期(秒)
    public int AcquisitionCount;               //采集次数(次)
    /**
     * Stored as free text, so nothing here checks that a value such as "01:01" has the hour:minute
     * form.
     */
    public String AcquisitionTime;               //采集具体时间(时分:01:01)
    public int TriggerSignalNo;               //触发信号编号(0-3)
    public String TriggerSignalValue;               //触发信号值(0:断开,1:闭合)
    public double TempThresholdMin;               //温度阈值(0-50)
    public double TempThresholdMax;               //温度阈值(0-50)
    /**
     * Neither this field nor any below it is set by the constructor, so after construction the
     * strings here are null and the numbers are 0.
     */
    public String SoundPointLine;               //测点线路
    public String CalculateType;               //计算类型描述
    public double AreaLoad;               //基准区域载荷
    public double CalculateAreaLoad;               //测点区域载荷
    public double CalculateAreaUnLoad;               //测点区域空载
    public String IsNormalFileFlag;         //是否有分析模板文件 0:无 1:有
    public String IsDeNoiseFileFlag;        //是否有过滤模板文件 0:无 1:有
    public String SoundDevName;
    public int WarnCount;       //告警数量
    public int RotationalSpeedMin;
    public int RotationalSpeedMax;
    public double CheckValue;
    public int CheckTime;
    public String Creator;              //创建人
    public String CreateDate;              //创建日期
    public String Modifier;              //修改人
    public String ModifyDate;              //修改日期
    public String IsEnable;
    public String EnableTime;
    public String SoundPointImgSrc2;
}
