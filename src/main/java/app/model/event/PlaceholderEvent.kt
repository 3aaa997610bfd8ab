package app.model.event

/**
 * 占位事件
 */
class PlaceholderEvent
