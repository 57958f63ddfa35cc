/*
 * Interface for receiving result data: entries by attribute and index, column values, labels and
 * scaled long values by index, blobs, a name, a result limit and removal by index.
 */
package SymeVio;

public interface ValueSink {
	
	public void addEntry(String attributeName, int index, String value);
	
	public void setLimit(int a_maxResults);
	
	public void setValue(int a_colIndex, String a_value);
	
	public void setLabel(int a_colIndex, String a_value);
	
	public void addBlob(byte[] a_data, String a_attributeName, 
			String a_contentType, String a_description, boolean[] b_isSet);
	
	public void setName(String a_value);
	
	public void removeAt (int a_index);
	
	public void setLongValue(int a_colIndex, long a_value, int a_scale); 
	
}
