package com.lanvatia.cube.pattern;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.param.request.CnSentScore;
import com.lanvatia.cube.param.request.CnWordScore;
import com.lanvatia.cube.param.request.EnPredScore;
import com.lanvatia.cube.param.request.EnSentScore;
import com.lanvatia.cube.param.request.EnSentSynth;
import com.lanvatia.cube.param.request.EnStrnScore;
import com.lanvatia.cube.param.request.EnWordScore;
import com.lanvatia.cube.param.request.ScoreParam;

import org.json.JSONObject;

/**
 * Pairs a CoreType with a ScoreParam that builds the request JSON. The String and RefText
 * constructors pick the concrete ScoreParam class from the core type's numeric value, and
 * toJsonObject delegates to it.
 */
public class Request {

	private CoreType coreType;

	private ScoreParam request;

    private String refText;

    public Request(CoreType coreType, String refText){

		this.coreType = coreType;
		// Values 196 and 198 both build a CnSentScore. Any unlisted value leaves request null, and
		// toJsonObject then throws NullPointerException.
		switch (coreType.getValue()) {
		case 192:
			request = new EnWordScore(refText);
			break;
		case 193:
			request = new EnSentScore(refText);
			break;
		case 194:
			request = new EnPredScore(refText);
			break;
		case 195:
			request = new CnWordScore(refText);
			break;
		case 196:
			request = new CnSentScore(refText);
			break;
		case 197:
			request = new EnSentSynth(refText);
			break;
		case 198:
			request = new CnSentScore(refText);
			break;
            default:
                break;
		}
	}

	/**
	 * The RefText overload only recognises value 199; for every other value request stays null.
	 */
	public Request(CoreType coreType, RefText refText){

		this.coreType = coreType;
		switch (coreType.getValue()) {
		case 199:
			request = new EnStrnScore(refText);
			break;
            default:
                break;
		}
	}

	/**
	 * The given param is stored without any check that it fits the core type.
	 */
	public Request(CoreType coreType, ScoreParam request){

		this.coreType = coreType;
		this.request = request;
	}

	
	public ScoreParam getRequest() {
		return request;
	}

	public void setRequest(ScoreParam request) {
		this.request = request;
	}


	public CoreType getCoreType() {
		return coreType;
	}

	public void setCoreType(CoreType coreType) {
		this.coreType = coreType;
	}
	
    /**
     * This field is independent of request: the refText passed to a constructor is not stored
     * here, so getRefText returns null until this setter is called.
     */
    public void setRefText(String text) {
    	this.refText = text;
    }
    
    public String getRefText() {
    	return this.refText;
    }
	
	public JSONObject toJsonObject() {
		return request.toJsonObject();
	}
}
