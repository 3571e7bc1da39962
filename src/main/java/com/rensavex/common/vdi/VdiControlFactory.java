/*
 * Creates a VdiControl bound to a given ActivityCall. getName identifies the factory, so the
 * registry keeps only the first factory registered under each name.
 */
package com.rensavex.common.vdi;

public interface VdiControlFactory {
    VdiControl create(ActivityCall activity);

    String getName(); // 名称重复时不再添加
}
