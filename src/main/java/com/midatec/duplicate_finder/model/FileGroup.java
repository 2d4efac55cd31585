/*
 * Holds one group of files with a shared hash, its position index, its file type, the files and a
 * total size. The constructor starts with an empty file list; totalSize stays zero until
 * setTotalSize, since nothing here derives it from the files.
 */
package com.midatec.duplicate_finder.model;

import com.midatec.duplicate_finder.helper.FileOpener.FileType;

import java.util.ArrayList;

public class FileGroup
{
    private String hash ;
    private int index;
    private FileType type;

    private long totalSize ;
    private ArrayList<FileItem> files;

    public FileGroup(String hash, int index, FileType type)
    {
        this.hash = hash;
        this.index = index;
        this.type = type;
        this.files = new ArrayList<>();
    }

    public String getHash()
    {
        return hash;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    /**
     * Stores the given list object itself, so later changes made through the caller's list show up
     * here.
     */
    public void setFiles(ArrayList<FileItem> files)
    {
        this.files = files;
    }

    public FileType getType()
    {
        return type;
    }

    public int getIndex()
    {
        return index;
    }

    public ArrayList<FileItem> getFiles()
    {
        return files;
    }

    public long getTotalSize()
    {
        return totalSize;
    }
}
