/*
 * Describes one file in the duplicate list: name, path, preformatted size text, type, modified
 * time, the group id it was sorted into, the number shown in its group header and whether it is
 * selected. It is Serializable, and DuplicateFilesActivity changes its group number and selection
 * in place.
 */
package com.midatec.duplicate_finder.model;

import com.midatec.duplicate_finder.helper.FileOpener.FileType;

import java.io.Serializable;

public class FileItem implements Serializable
{
    private String name, path, sizeText;
    private FileType type;
    private long modifiedTime;

    public int getGroupId()
    {
        return groupId;
    }

    /**
     * All files of one duplicate group share a groupId. groupNumber starts at -1, meaning no
     * header number yet, and DuplicateFilesActivity sets it the first time this file draws its
     * group's header.
     */
    private int groupId, groupNumber=-1;

    public int getGroupNumber()
    {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber)
    {
        this.groupNumber = groupNumber;
    }

    private boolean isSelected;


    public String getPath()
    {
        return path;
    }
    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }
    public String getSizeText()
    {
        return sizeText;
    }
    public void  setModified(long modified)
    {
        this.modifiedTime = modified;
    }
    public void setType(FileType type)
    {
        this.type = type;
    }
    public void setPath(String path)
    {
        this.path = path;
    }
    public FileType getType()
    {
        return type;
    }
    public String getName()
    {
        return name;
    }
    public void setSelected(boolean selected)
    {
        this.isSelected = selected;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setSizeText(String sizeText)
    {
        this.sizeText = sizeText;
    }
    public boolean isSelected()
    {
        return isSelected;
    }
}
