/*
 * Holds one labelled detail of a scene or place: a display name, its text, which kind of detail it
 * is, and whether it may be edited.
 */
package com.fennenia.yoddle.models;

public class SceneItem
{
	public enum SceneItemType
	{
		PLACE_DESCRIPTION,
		HOURS,
		PHONE,
		WEBSITE
	}
	
    public String name;
    public String content;
    public boolean isEditable;
    public SceneItemType sceneItemType;
    
    
    public SceneItem(String name, String content, SceneItemType sceneItemType, boolean isEditable)
    {
        this.name = name;
        this.content = content;
        this.isEditable = isEditable;
        this.sceneItemType = sceneItemType;
    }
}
