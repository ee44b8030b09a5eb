/*
 * Describes one settings entry, which is either a directory that holds nested entries in
 * settingItems or a single item, with an id and a title.
 */
package com.nordevel.fiihome.DataStructure;

public class SettingItem
{
    public enum SettingType
    {
        DIRECTORY,
        ITEM
    }

    public int id;
    public SettingType type;
    public String title;
    public SettingItem [] settingItems;

    public SettingItem( int id, SettingType type, String title )
    {
        this.id = id;
        this.type = type;
        this.title = title;
    }
}
