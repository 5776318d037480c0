/*
 * Reads the level table once from preferences: levelList maps a level number, as a string key, to
 * its experience threshold, and maxLevel caps the level. From this table it derives levels,
 * thresholds, remaining experience and a level-up hint from the user's stored level and
 * experience.
 */
package com.bralefen.giftnew.manager.exp;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpFacade {
	public Integer mMaxLevel;
	public JSONObject mExpConfig;
	public JSONObject mLevelList;

	/**
	 * Any parse failure is swallowed, so mExpConfig, mLevelList or mMaxLevel can stay null; most
	 * methods check for null first.
	 */
	public ExpFacade() {
		try {
			mExpConfig = new JSONObject(PreferenceManager.getLevelConfig());
			mLevelList = mExpConfig.getJSONObject("levelList");
			mMaxLevel = mExpConfig.optInt("maxLevel");
		} catch (Exception e) {
		}
	}

	private static volatile ExpFacade sInstance;

	/**
	 * Double-checked locking on a volatile field, so the config is read only once per process.
	 */
	public static ExpFacade getInstance() {
		if (sInstance == null) {
			synchronized (ExpFacade.class) {
				if (sInstance == null) {
					sInstance = new ExpFacade();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 根据经验值计算出用户等级
	 */
	public int getLevelByExp(long exp) throws JSONException {
		// Walks upward from the user's current level. Example: thresholds 3→100 and 4→200, level
		// 3, exp 150 gives 150≥100, then 150<200, so it returns 3. A missing key throws
		// JSONException.
		int level = UserUtilsLite.getUserLevel();
		while (true) {
			if (mMaxLevel != null && level > mMaxLevel) {
				return mMaxLevel;
			}

			long levelExp = mLevelList.getLong("" + level);
			if (exp < levelExp) {
				return level - 1;
			} else if (exp == levelExp) {
				return level;
			}
			level += 1;
		}
	}

	/**
	 * 获取预计升级提示文字
	 */
	public String getLevelUpHint(long expGet) {
		// If the level lookup throws, levelObtained stays 0, so the hint is empty.
		long currentExp = UserUtilsLite.getUserExp();
		int levelObtained = 0;
		long expObtained = expGet + currentExp;
		try {
			 levelObtained = getLevelByExp(expObtained);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int currentLevel = UserUtilsLite.getUserLevel();
		if (levelObtained > currentLevel) {
			return " 升至LV." + levelObtained;
		} else {
			return "";
		}
	}

	public long getCurrentLevelExp() throws Exception {
		// At or above the cap, and also when the table is absent, the user's own experience is
		// returned instead of a threshold.
		if (mMaxLevel != null && UserUtilsLite.getUserLevel() >= mMaxLevel) {
			return UserUtilsLite.getUserExp();
		}

		return mLevelList != null ? mLevelList.getLong("" + UserUtilsLite.getUserLevel()) : UserUtilsLite.getUserExp();
	}

	public long getRemainingExp() {
		try {
			// Only an exact match with the cap returns 0; any exception falls back to the user's
			// experience.
			if (mMaxLevel != null && UserUtilsLite.getUserLevel() == mMaxLevel) {
				return 0L;
			}

			long nextExp = getNextLevelExp();
			long currentExp = UserUtilsLite.getUserExp();
			return nextExp - currentExp;
		} catch (Exception e) {
			return UserUtilsLite.getUserExp();
		}
	}

	public long getNextLevelExp() throws Exception {
		if(mLevelList == null) {
			return UserUtilsLite.getUserExp();
		}

		if (mMaxLevel != null && UserUtilsLite.getUserLevel() >= mMaxLevel) {
			return UserUtilsLite.getUserExp();
		}

		// The next level's threshold, read from the key for level plus one.
		return mLevelList.getLong("" + (UserUtilsLite.getUserLevel() + 1));
	}

	public boolean isMaxLevel() {
		if (mMaxLevel != null && UserUtilsLite.getUserLevel() >= mMaxLevel) {
			return true;
		}
		return false;
	}
}
