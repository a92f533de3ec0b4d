/*
 * Callback interface that receives a download size as a single int.
 */
package com.fenvozo.download;

public interface DownloadProgressListener {  
	      
    public void onDownloadSize(int size);  
}
