/*
 * Persistence contract for per-thread download records keyed by URL and thread id: insert a
 * record, update its finished size, list or check the records for a URL, and delete by URL.
 */
package com.fenvozo.download;

import com.fenvozo.entity.ThreadInfo;

import java.util.List;

public interface ThreadDao {  
	  
    /* 
     * 插入线程信息 
     */  
    public void insertThread(ThreadInfo threadInfo);  
  
    /* 
     * 删除线程信息 
     */  
    public void deleteThread(String url);  
  
    /* 
     * 更新下载进度 
     * @param finished 已经完成的大小 
     */  
    public void updateThread(String url, int threadId, int finished);  
  
    /* 查询下载线程集合 
     */  
    public List<ThreadInfo> getThreads(String url);  
  
    /* 
     * 判断线程信息是否存在 
     */  
    public boolean isExists(String url, int threadId);  
  
}
