package com.peldelin.u52840p101001.embedded.CustomFormPlugin;

/**
 * <p>
 * Текстовый элемент
 *
 */
public class GroupItemTextArea extends GroupItem {
}
