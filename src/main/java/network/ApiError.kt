package network

/**
 * A failed exchange with the processing service: its message. The id is a class id of the build
 * and carries nothing.
 */
class ApiError(val message: String?, val id: Int) {
    constructor(id: Int) : this(null, id)
}
