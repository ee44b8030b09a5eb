/*
 * Callbacks a PreplayView sends to its host: button clicks, connect and disconnect, delay updates,
 * orientation changes and errors.
 */
package com.nordevel.preplay.view;

public interface PreplayViewListener {
    void onClick(PreplayView.PreplayClick preplayClick);

    void onConnected(PreplayView preplayView);

    void onDisconnected(PreplayView preplayView);

    void onDelay(PreplayView preplayView, long delay);

    void onOrientationChange(float angle);

    void onError(PreplayView preplayView, PreplayView.PreplayError preplayError);
}
