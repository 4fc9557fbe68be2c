package com.example.soundproject.AAChartCoreLib.AATools;

public enum AALinearGradientDirection {
    ToTop,            // 直线渐变方向   - 由下至上
    ToBottom,         // 直线渐变方向   - 由上至下
    ToLeft,           // 直线渐变方向   - 由右至左
    ToRight,          // 直线渐变方向   - 由左至右
    ToTopLeft,        // 斜角线渐变方向 - 右下至左上
    ToTopRight,       // 斜角线渐变方向 - 左下至右上
    ToBottomLeft,     // 斜角线渐变方向 - 右上至左下
    ToBottomRight,    // 斜角线渐变方向 - 左上至右下
}
