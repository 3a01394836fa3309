/*
 * Pairs each engine core kind with a numeric code and a dotted type string. getCoreType maps a
 * code back to its constant, and toString yields the type string, so a constant prints under its
 * dotted name.
 */
package com.lanvatia.core;

public enum CoreType{
	en_word_child(0x00b0,"en.word.child"),
	en_sent_child(0x00b1,"en.sent.child"),
	en_word_score(0x00c0,"en.word.score"),
	en_sent_score(0x00c1,"en.sent.score"),
	en_pred_score(0x00c2,"en.pred.exam"),
	cn_word_score(0x00c3,"cn.word.score"),
	cn_sent_score(0x00c4,"cn.sent.score"),
	en_sent_rec  (0x00c5,"en.sent.rec"),
	en_sent_syn	(0x00d5,"en.syn.sent"),
	cn_sent_syn(0x00d6,"cn.syn.sent"),
	cn_sent_raw(0x00d8,"cn.sent.raw"),
	cn_word_raw(0x00d7,"cn.word.raw"),
	en_strn_exam(0x00e1,"en.strn.exam"),
	en_scne_exam(0x00e2,"en.scne.exam"),
	en_pqan_exam(0x00e3,"en.pqan.exam"),
	en_q3a5_exam(0x00e4,"en.q3a5.exam"),
	en_oesy_exam(0x00e5,"en.oesy.exam"),
	en_pict_exam(0x00e6,"en.pict.exam"),
	en_prtl_exam(0x00e7,"en.prtl.exam");
	
	private int    value;
	private String type;
	
	public int getValue() {
		return value;
	}

    public String getType() {
		return type;
	}

    private CoreType(int value, String type){
		this.value = value;
		this.type = type;
	}
	
	/**
	 * Looks the constant up by numeric code, e.g. 0x00d7 gives cn_word_raw. Any code not listed,
	 * including 0, falls to en_word_score rather than null, so a caller can't tell an unknown code
	 * from a real 0x00c0.
	 */
	public static CoreType getCoreType(int value) {
		switch (value) {
		case 0x00b0:
			return en_word_child;
		case 0x00b1:
			return en_sent_child;
		case 0x00c0:
			return en_word_score;
		case 0x00c1:
			return en_sent_score;
		case 0x00c2:
			return en_pred_score;
		case 0x00c3:
			return cn_word_score;
		case 0x00c4:
			return cn_sent_score;
		case 0x00c5:
		    return en_sent_rec;
		case 0x00d5:
			return en_sent_syn;
		case 0x00d6:
			return cn_sent_syn;
		case 0x00d7:
			return cn_word_raw;
		case 0x00d8:
			return cn_sent_raw;
		case 0x00e1:
			return en_strn_exam;
		case 0x00e2:
			return en_scne_exam;
		case 0x00e3:
			return en_pqan_exam;
		case 0x00e4:
			return en_q3a5_exam;
		case 0x00e5:
			return en_oesy_exam;
		case 0x00e6:
			return en_pict_exam;
		case 0x00e7:
			return en_prtl_exam;
		default:
			return en_word_score;
		}
	}

	/**
	 * Returns the dotted string, so en_pred_score prints as en.pred.exam and en_sent_syn as
	 * en.syn.sent; name() gives the constant name instead.
	 */
	@Override
	public String toString() {
		return type;
	}
}
