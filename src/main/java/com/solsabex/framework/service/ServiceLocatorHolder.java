/*
 * Holds one ServiceLocator for the whole process so other code can reach it without passing it
 * around; setLocator must run before getLocator returns anything but null.
 */
package com.solsabex.framework.service;

public class ServiceLocatorHolder {
    private static ServiceLocatorHolder instance = null;
    private ServiceLocator locator = null;
    private ServiceLocatorHolder(){
        
    }
    
    /**
     * Creates the holder on the first call; every later call returns that same instance.
     */
    public static ServiceLocatorHolder getInstance(){
        if (instance == null) {
            instance = new ServiceLocatorHolder();
        }
        return instance;
    }
    
    public void setLocator(final ServiceLocator locator){
        this.locator = locator;
    }
    
    public ServiceLocator getLocator(){
        return locator;
    }
}
