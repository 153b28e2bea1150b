package com.kwai.network.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 处理类的注册表
 */
public class BridgeHandlerRegistry {
    public final List<BridgeHandlerWrap<?>> handlers = new CopyOnWriteArrayList<>();

    /**
     * @param handlerClass 支持处理的类
     * @param bridge       桥接的行为
     * @param <T>          泛型对象
     * @return true 如果此对象被处理
     */
    public <T> boolean dispatch(Class<T> handlerClass, T bridge) {
        // A null bridge is rejected up front and counts as not handled, before any handler is
        // consulted.
        if (bridge == null) {
            AdLogger.error("ADBrowserLogger", "处理的ADBridgeHandlerWrap 为空");
            return false;
        }
        // Handled only when some handler matches and none of the matching handlers returns false.
        boolean handled = true;
        boolean matched = false;
        for (int i = 0; i < handlers.size(); i++) {
            // Matching is by exact class identity, so handlers registered for a supertype or
            // interface are not picked up.
            if (handlers.get(i).handlerClass == handlerClass) {
                BridgeHandlerWrap<T> wrap = (BridgeHandlerWrap<T>) handlers.get(i);
                matched = true;
                // Each matching handler is prepared immediately before it handles, and every match
                // runs even after an earlier one fails.
                wrap.handler.prepare(bridge);
                handled &= wrap.handler.handle(bridge);
            }
        }
        return matched && handled;
    }

    /**
     * 移除handler
     *
     * @param handler bridge handler
     */
    public void removeHandler(BridgeHandlerWrap<?> handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }
}
