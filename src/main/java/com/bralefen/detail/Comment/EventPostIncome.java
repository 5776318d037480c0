package com.bralefen.detail.Comment;

/** Posted when the user's income changed (a red packet or a withdrawal), so balance views reload it. */
public class EventPostIncome {
}
