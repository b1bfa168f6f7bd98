package com.norvevex.haloha.assist.down;

/**
 * What DownlaodTask fetches: the file's URL and where to save it (directory and file name).
 */
public class RequestFileInfo {

    public String fileUrl;

    public String saveFileName;

    public String saveFilePath;
}
