package app.model.event

class CodeEvent(val code: Int) {
}
