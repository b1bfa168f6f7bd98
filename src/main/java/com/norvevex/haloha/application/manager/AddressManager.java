/*
 * Builds a tree of regions from a bundled text asset when the manager is created. onCreate makes
 * an empty root Region and then reads the asset line by line, splitting each line on '|' into the
 * fields for one child Region. getWorld hands out that root, and getDefault looks up the instance
 * registered under its manager key. A read error is printed, and the root keeps whatever lines
 * were added before the failure.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;

import com.norvevex.haloha.bean.Region;
import com.velrinix.engine.application.BaseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AddressManager extends BaseManager {

	private Region world;

	@Override
	protected void onCreate(Application app) {
		super.onCreate(app);
		// The root has to exist before decodeAddress runs, because every parsed line is attached
		// to it as a child.
		world = new Region();
		decodeAddress();
	}

	public Region getWorld() {
		return world;
	}

	/**
	 * 绑定地址原始数据 {@link Region}.
	 */
	private void decodeAddress() {
		BufferedReader reader = null;
		try {
			InputStream inputStream = getApplication().getAssets().open("regioncode/mmregioncode_zh_CN.txt");
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line;
			while ((line = (reader.readLine())) != null) {
				// split takes a regex, so the pipe must be escaped; an empty line yields a
				// one-element array holding "".
				String[] splits = line.split("\\|");
				Region region = new Region(splits);
				world.addChild(region);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/************************************************************************
	 * Singleton pattern implementation. 
	 ************************************************************************/

	public static AddressManager getDefault() {
		// The cast assumes the manager registered under this key is an AddressManager.
		return (AddressManager) BaseManager.NLManagers.getManager("lib.manager.address");
	}

}
