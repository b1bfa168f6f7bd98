package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.UserInfo;

import java.util.ArrayList;

/**
 * Typed NLSResponse carrying a UserInfo list.
 */
public class UserInfoListResponse extends NLSResponse<ArrayList<UserInfo>> {

	private static final long serialVersionUID = 583767913633947941L;
}
