/*
 * NLSResponse narrowed to a list of Banner, with no members of its own.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Banner;

import java.util.ArrayList;

public class BannerListResponse extends NLSResponse<ArrayList<Banner>> {

}
