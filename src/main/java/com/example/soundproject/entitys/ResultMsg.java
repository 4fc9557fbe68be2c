/*
 * Serializable result holder whose code, message and result are all strings.
 */
package com.example.soundproject.entitys;

import java.io.Serializable;

/**
 * 返回结果信息
 */
public class ResultMsg implements Serializable {
    public String Code;
    public String Message;
    public String Result;
}
