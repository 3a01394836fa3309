/*
 * Serializable holder for a status label, its sort position and its visible and enabled flags.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;

public class AnswerStatus implements Serializable{

    public int sortOrder;
    
    public String label;
    
    public boolean visible;
    
    public boolean enabled;
}
