/*
 * Holds at most one task: start cancels the current one before creating a new one with the stored
 * callback, and runs it only if setArgs was called first.
 */
package cn.gardario.tts.offline.task;

/**
 *
 * 用于启动其它线程执行指定任务的类
 *
 */
public class TaskRunner {
	
	ExecTask task;
	private Object[] args;
	boolean cancelled = false;
	
	TaskCallback callback = null;
	
	public TaskRunner(TaskCallback callback){
		task = null;
		
		this.callback = callback;
	}
	
	/**
	 * 开始任务
	 */
	public void start(){
		cancel();
		
		task = new ExecTask(this, callback);
		
		// Without args the new task is created but never executed.
		if(args != null){
			task.execute(args);
		}
	}
	
	/**
	 * 设置参数
	 * @param args 参数
	 */
	public void setArgs(Object... args){
		this.args = args;
	}
	
	/**
	 * 停止任务
	 */
	public void cancel(){
		if(task != null){
			task.cancelTask();
			task = null;
		}
	}
	
	/**
	 * 判断是否是停止状态
	 */
	public boolean isCancelled(){
		return cancelled;
	}
}
