package com.bralefen.proom.virtualview;

/**
 * Marker interface with no members; implementing types are identified by type alone.
 */
public interface IStampContainer {
}
