/*
 * Holds report fields and turns them into a query parameter map. The no-argument constructor sets
 * pid to android. The seven-argument constructor sets the other string fields but leaves pid null.
 * Both take os from the running Android release. Each upload request reads getConfigHash, and
 * every call draws a new random r.
 */
package com.qihoo.qchat.s3.upload;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Random;

/**
 * 业务上报配置
 */
public class LiveCloudUploadConfig {
	private String uid;
	private String sid;
	private String cid;
	private String pid;
	private String ver;
	private String sdkver;
	private String os=Build.VERSION.RELEASE;
	private String net;
	private String rid;
	private String mid;
	private int r;

	private Random random;

	public LiveCloudUploadConfig(){
		random = new Random();
		pid = "android";
	}

	public String getCid() {
		return cid;
	}

	/**
	 * A field is added only if TextUtils.isEmpty is false for it, so a null or empty value is
	 * absent from the map. r is always present, as the decimal text of a freshly drawn value.
	 */
	public HashMap<String, String> getConfigHash(){
		HashMap<String, String> configHash = new HashMap<>();
		if(!TextUtils.isEmpty(getUid())){
			configHash.put("userid", getUid());
		}
		if(!TextUtils.isEmpty(getSid())){
			configHash.put("sid", getSid());
		}
		if(!TextUtils.isEmpty(getCid())){
			configHash.put("cid", getCid());
		}
		if(!TextUtils.isEmpty(getPid())){
			configHash.put("pid", getPid());
		}
		if(!TextUtils.isEmpty(getVer())){
			configHash.put("ver", getVer());
		}
		if(!TextUtils.isEmpty(getSdkver())){
			configHash.put("sdkver", getSdkver());
		}
		if(!TextUtils.isEmpty(getOs())){
			configHash.put("os", getOs());
		}
		if(!TextUtils.isEmpty(getNet())){
			configHash.put("net", getNet());
		}
		if(!TextUtils.isEmpty(getRid())){
			configHash.put("rid", getRid());
		}
		if(!TextUtils.isEmpty(getMid())){
			configHash.put("mid", getMid());
		}
		configHash.put("r", String.valueOf(getR()));
		return configHash;
	}

	public String getMid() {
		return mid;
	}

	public String getNet() {
		return net;
	}

	public String getOs() {
		return os;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * Not a plain getter: each call replaces r with the absolute value of a new random int, so two
	 * calls, or two maps, normally differ.
	 */
	public int getR() {
		r = Math.abs(random.nextInt());
		return r;
	}

	public String getRid() {
		return rid;
	}

	public String getSdkver() {
		return sdkver;
	}

	public String getSid() {
		return sid;
	}

	public String getUid() {
		return uid;
	}

	public String getVer() {
		return ver;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	/**
	 * pid is not assigned here and has no setter, so maps built from this instance carry no pid
	 * key.
	 */
	public LiveCloudUploadConfig(String uid, String sid, String cid,
                                 String ver, String net, String rid,
                                 String mid) {
		super();
		random = new Random();
		this.uid = uid;
		this.sid = sid;
		this.cid = cid;
		this.ver = ver;
		this.net = net;
		this.rid = rid;
		this.mid = mid;
	}


}
