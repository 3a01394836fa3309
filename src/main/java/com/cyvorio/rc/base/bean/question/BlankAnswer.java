/*
 * One filled blank of an answer, as built by the answer parsers in Question.
 */
package com.cyvorio.rc.base.bean.question;

import java.io.Serializable;

public class BlankAnswer implements Serializable {

    public int blankId;
    
    public String choice;
    
    public String combine;
    
    public String content;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        BlankAnswer answer = (BlankAnswer)obj;
        // Two answers match only when the blank id is positive and both id and content agree;
        // choice and combine are ignored.
        return blankId > 0 && blankId == answer.blankId && content != null && content.equals(answer.content);
    }    
    
}
