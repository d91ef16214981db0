package com.brilezo.utils.event;

/**
 * Posted under "event_refresh_mine_history" once a play-history entry is saved.
 */
public class RefreshMineHistoryEvent {
}
