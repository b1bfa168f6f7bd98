package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.NotificationMessage;

/**
 * Typed NLSResponse carrying the unread notification counts.
 */
public class NotificationResponse extends NLSResponse<NotificationMessage> {

	private static final long serialVersionUID = 508055598310294989L;
}
