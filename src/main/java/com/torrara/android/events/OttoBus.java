/*
 * Registers Otto's Bus as an AndroidAnnotations singleton bean, so every injection point shares
 * one bus instance.
 */
package com.torrara.android.events;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class OttoBus extends Bus {

}
