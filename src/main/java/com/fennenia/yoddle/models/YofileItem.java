/*
 * Describes one row of a profile display: either a text entry, where missing content shows as "Not
 * Set", or a checkbox entry holding a checked state.
 */
package com.fennenia.yoddle.models;

public class YofileItem
{
	public enum YofileItemType
	{
		FULL_NAME,
		DOB_AND_AGE,
		AGE,
		GENDER,
		LOCATION,
		MOBILE,
		EMAIL,
		RELATIONSHIP_STATUS,
		SHARE_LOCATION_STATUS
	}
	
    public String name;
    public String content;
    public boolean isEditable;
    public boolean hasContent;
    public YofileItemType yofileItemType;
    
    public boolean isChecked;
    
    
    public YofileItem(String name, String content, boolean isEditable, YofileItemType itemType)
    {
        this.name = name;
        this.content = content;
        this.isEditable = isEditable;
        this.yofileItemType = itemType;
        
        // Null or empty content becomes "Not Set", and hasContent records that no real value was
        // given.
        if(this.content == null || this.content.equals(""))
        {
        	this.content = "Not Set";
        	this.hasContent = false;
        }
        else
        	this.hasContent = true;
    }
    
    /**
     * Checkbox rows leave content null yet report hasContent as true.
     */
    public YofileItem(String name, boolean isChecked, YofileItemType itemType)
    {
        this.name = name;
        this.isChecked = isChecked;
        this.hasContent = true;
        this.yofileItemType = itemType;
    }
}
