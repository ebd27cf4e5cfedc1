/*
 * Declares seven no-argument callbacks named after lifecycle stages, plus a getter and setter that
 * exchange a Serializable session value.
 */
package com.peldelin.u52840p101001;

import java.io.Serializable;

public interface AppBuilderInterface {
	public void create();

	public void start();

	public void resume();

	public void pause();

	public void stop();

	public void restart();

	public void destroy();

	public Serializable getSession();

	public void setSession(Serializable session);
}
