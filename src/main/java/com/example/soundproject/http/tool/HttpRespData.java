/*
 * Carries one HTTP result: body text, an optional bitmap, a cookie and an error message.
 */
package com.example.soundproject.http.tool;

import android.graphics.Bitmap;

public class HttpRespData
{
    public String content = "";
    public Bitmap bitmap = null;
    public String cookie = "";
    public String err_msg = "";
}
