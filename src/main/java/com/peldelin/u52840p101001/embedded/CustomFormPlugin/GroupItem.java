package com.peldelin.u52840p101001.embedded.CustomFormPlugin;

/**
 * <p>
 * Базовый элемент формы
 *
 */
public class GroupItem {
}
