/*
 * Holds a fixed lookup table of 23 rows, each pairing a lowercase extension that starts with a dot
 * with a MIME type. Nothing here searches the table.
 */
package com.ZensaRen.utils;

/**
 * 附件后缀 (带 ".") 与 MIME 类型的对照表, 打开下载好的附件时用。
 */
public class MIMEUtile {

    /**
     * Each row is [extension, type]. A match needs the extension with its dot and in lowercase:
     * ".pdf" matches the first row and yields application/pdf. Several extensions share a type;
     * for example, .htm and .html both give text/html.
     */
    public static final String[][] MIME_MapTable = {
            {".pdf", "application/pdf"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".txt", "text/plain"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".zip", "application/zip"},
            {".rar", "application/x-rar-compressed"},
            {".apk", "application/vnd.android.package-archive"},
            {".jpg", "image/jpeg"},
            {".jpeg", "image/jpeg"},
            {".png", "image/png"},
            {".gif", "image/gif"},
            {".bmp", "image/bmp"},
            {".mp3", "audio/mpeg"},
            {".wav", "audio/x-wav"},
            {".mp4", "video/mp4"},
            {".3gp", "video/3gpp"},
            {".avi", "video/x-msvideo"}
    };
}
