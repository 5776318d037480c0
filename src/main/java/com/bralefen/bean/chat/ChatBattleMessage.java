/*
 * Parses a battle report push. The battle_report_update_rank_v2 object is decoded into a push
 * entity, and that entity's info is mapped to a BattleReportBoard. parseExtends returns true only
 * when a board exists, and it logs both the incoming JSON and the extracted object.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.battle.BattleReportBoard;
import com.bralefen.battle.BattleReportBoardEntityMapperKt;
import com.bralefen.pk.competition.BattleReportBoardItemPushEntity;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class ChatBattleMessage extends BaseChat {

	public BattleReportBoard board;

	private static final String TAG = "ChatBattleMessage";

	public ChatBattleMessage() {
	}

	@Override
	public boolean parseExtends(int action, JSONObject jsonObject) {
		if(jsonObject!=null){
			LivingLog.logInfo(TAG,"jsonObject:"+jsonObject);
			JSONObject info = jsonObject.optJSONObject("battle_report_update_rank_v2");
			LivingLog.logInfo(TAG,"battleJson:"+info);
			// Any parse or mapping exception is logged, leaving board null.
			if (info != null) {
				try {
					BattleReportBoardItemPushEntity entity = JSONUtils.fromJson(BattleReportBoardItemPushEntity.class, info.toString());
					// A missing entity or entity info leaves board unchanged instead of throwing.
					if (entity != null && entity.getInfo() != null) {
						board = BattleReportBoardEntityMapperKt.toBattleReportBoard(entity.getInfo());
					}
				} catch (Exception e) {
					LivingLog.logInfo(TAG, "parse battle report failed:" + e);
				}
			}
		}

		return board != null;
	}

	public static final Parcelable.Creator<ChatBattleMessage> CREATOR = new Parcelable.Creator<ChatBattleMessage>() {
		@Override
		public ChatBattleMessage createFromParcel(Parcel source) {
			return new ChatBattleMessage(source);
		}

		@Override
		public ChatBattleMessage[] newArray(int size) {
			return new ChatBattleMessage[size];
		}
	};

	/**
	 * Reads only the base fields and writes nothing extra, so board is not restored and a rebuilt
	 * message has a null board.
	 */
	protected ChatBattleMessage(Parcel in) {
		super(in);
	}
}
