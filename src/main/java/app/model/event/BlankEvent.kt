package app.model.event

/**
 * 什么都没有的空事件
 */
class BlankEvent
