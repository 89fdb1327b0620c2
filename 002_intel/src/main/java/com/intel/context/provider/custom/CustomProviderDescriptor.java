/*
 * Holds the settings read for one custom provider from its XML descriptor: a URN, class and
 * library names, the item class and a cloud-sensing flag. Fields start as null or false and are
 * filled by the setters. Only setItemClassName does real work: it resolves the named class at
 * once, so a bad name fails during parsing rather than later.
 */
package com.intel.context.provider.custom;

import com.intel.context.exception.ContextException;

public final class CustomProviderDescriptor
{
    private String urn = null;
    private String className = null;
    private String libraryName = null;
    private String itemClassName = null;

    private Class itemClass = null;
    private Boolean pushToCloudSensing =  false;


    public final Class<?> getItemClass(){
        return this.itemClass;
    }

    public final String getUrn()
    {
        return urn;
    }

    public final void setUrn(String urn)
    {
        this.urn = urn;
    }

    public final String getClassName()
    {
        return className;
    }

    public final void setClassName(String className)
    {
        this.className = className;
    }

    public final String getLibraryName()
    {
        return libraryName;
    }

    public final void setLibraryName(String libraryName)
    {
        this.libraryName = libraryName;
    }

    public final String getItemClassName()
    {
        return itemClassName;
    }

    public final void setItemClassName(String itemClassName) throws ContextException{
        // The name is stored before the lookup. After a ClassNotFoundException, getItemClassName
        // reports the new name while getItemClass keeps the earlier class, or null.
        this.itemClassName = itemClassName;
        try{
           this.itemClass =  Class.forName(itemClassName);
        }catch (ClassNotFoundException e){
            throw new ContextException("Unable to find item class "+itemClassName+" for custom provider. Make sure the " +
                    "XML descriptor file is well formed and that the custom provider contains the Item class.");
        }
    }

    public final void setPushToCloudSensing(Boolean pushToCloudSensing){
        this.pushToCloudSensing = pushToCloudSensing;
    }

    public final boolean getPushToCloudSensing(){
        // Unboxes the stored Boolean, so the value passed to setPushToCloudSensing must not be
        // null.
        return this.pushToCloudSensing;
    }
}
