package com.norvevex.haloha.response;

import java.util.ArrayList;

/**
 * Ready-made phrases: the words come in the list key.
 */
public class LoveWordResponse extends NLSResponse<ArrayList<String>> {

	private static final long serialVersionUID = 6113520943752180544L;

	private ArrayList<String> list;

	public ArrayList<String> getList() {
		return list;
	}
}
