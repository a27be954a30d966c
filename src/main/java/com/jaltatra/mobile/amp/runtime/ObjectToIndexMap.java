/*
 * Maps objects to int keys that are simply their hashCode values, wrapping each key in Index so
 * the HashMap hashes and compares on that int alone.
 */
package com.jaltatra.mobile.amp.runtime;

import java.util.HashMap;

public class ObjectToIndexMap
{

    public ObjectToIndexMap(int initialCapacity)
    {
    	ObjectsHashTable = new HashMap<ObjectToIndexMap.Index, Object>(initialCapacity);
    }

    /**
     * Returns one stored value in the map's iteration order, not necessarily the one put first.
     */
    public Object	GetFirstObject()
    {
    	if(ObjectsHashTable != null)
    		return	ObjectsHashTable.values().iterator().next();
    	else
    		return	null;
    }
    /**
     * Stores the object under its hashCode and returns that key; a different object with an equal
     * hashCode replaces the earlier one.
     */
    public int Put(Object Obj)
    {
    	Index index = new Index(Obj.hashCode());
	    ObjectsHashTable.put(index, Obj);
	    return Obj.hashCode();
    }

    public Object Get(int iKey)
    {
    	Index index = new Index(iKey);
    	return ObjectsHashTable.get(index);
    }

    public int GetKey(Object Obj)
    {
        return Obj.hashCode();
    }

    public boolean Remove(int iKey)
    {
    	Index index = new Index(iKey);
    	return ObjectsHashTable.remove(index) != null;
    }

    /**
     * True only when iKey is the object's hashCode and the object stored under it equals cObject.
     */
    public boolean Check(int iKey, Object cObject)
    {
    	if(iKey != cObject.hashCode())  return false;

    	Index index = new Index(iKey);
    	Object ret = ObjectsHashTable.get(index);
        if(ret == null)
        	return false;
        
        if(!ret.equals(cObject)) return false;
        
        return true;        
    }       
    public class Index
    {
     	public Index(int ihashCode)
    	{
    		hashCode = ihashCode;
    	}
         public int Value()
        {
        	return hashCode;
        }
         
         public  boolean equals(Object obj)
        {
        	if(obj instanceof ObjectToIndexMap) return false; 
        	
        	Index objIdx = (Index) obj;
        	if(objIdx.hashCode == this.hashCode) return true;
        	
        	return false;
        }
         public int hashCode()
         {
         	return this.hashCode;
         }
        
        private int hashCode;
    }

    private HashMap<Index,Object>     ObjectsHashTable;


}
