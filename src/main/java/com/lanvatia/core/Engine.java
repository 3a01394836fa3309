/*
 * Wraps a native engine handle, kept as a long pointer, together with flags for online mode, VAD
 * loading and running state, and the core types the engine supports. A handle of 0 marks the
 * engine invalid. destory asks AIEngineProxy to delete the native engine and zeroes the pointer
 * only when that call returns 0, so after a failed delete the object still reports itself valid.
 * clone always throws, so no copy of the handle can be made that way.
 */
package com.lanvatia.core;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.util.logger.LoggerHelper;

public final class Engine {

	/**
	 * Native handle; 0 means no engine, which is the only check isValid makes.
	 */
	private long		pointer;
	private boolean		isOnline;
	private boolean		isRunning;
	private boolean		isVadLoaded;
	private CoreType[]	coreTypes;
	/**
	 * Stack frame index used to name the calling site in the destory log line; which frame it
	 * lands on depends on how the runtime fills getStackTrace.
	 */
	private int     medStackIndex = 2;

	public Engine(long pointer, boolean isOnline, boolean isVadLoaded, CoreType[] coreTypes){
		setPointer(pointer);
		setOnline(isOnline);
		setVadLoaded(isVadLoaded);
		setCoreTypes(coreTypes);
	}

	public long getPointer(){
		return pointer;
	}

	private void setPointer(long pointer){
		this.pointer = pointer;
	}

	public boolean isOnline(){
		return isOnline;
	}

	private void setOnline(boolean isOnline){
		this.isOnline = isOnline;
	}

	public boolean isValid(){
		return this.pointer != 0L;
	}

	public boolean isRunning(){
		return isRunning;
	}

	public void setRunning(boolean isRunning){
		this.isRunning = isRunning;
	}

	/**
	 * Fluent form of setRunning that returns this, so the running state can be set inline in an
	 * expression.
	 */
	public Engine withRunning(boolean isRunning){
		setRunning(isRunning);
		return this;
	}

	public boolean isVadLoaded(){
		return isVadLoaded;
	}

	private void setVadLoaded(boolean isVadLoaded){
		this.isVadLoaded = isVadLoaded;
	}

	public CoreType[] getCoreTypes(){
		return coreTypes;
	}

	private void setCoreTypes(CoreType[] coreTypes){
		this.coreTypes = coreTypes;
	}

	/**
	 * Logs the calling frame and this engine's pointer, then deletes the native engine. A result
	 * of 0 clears the pointer, after which isValid returns false; any other result leaves the
	 * pointer as it was and is returned to the caller.
	 */
	public int destory(){
		int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
		String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
		String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
		String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append(className+"."+methodName).
				append("(" + fileName + ":" + lineNumber + ")");
		LoggerHelper.info(null,logBuilder.append(" "+methodName+" invokes, engine is " + this).toString());
		int res = AIEngineProxy.aiengineDelete(this);
		if (res == 0){
			pointer = 0;
		}
		return res;
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}

	/**
	 * Prints the raw pointer value, which is how the destory log line identifies the engine.
	 */
	@Override
	public String toString(){
		return String.valueOf(getPointer());
	}
}
