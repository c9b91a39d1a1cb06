package com.renralin.privilegemore.HomeKOL._Model

/**
 * A sort choice: id is sent as the request's sort parameter name, name is the label shown.
 */
class SpinnerModel(var id: String, var name: String)
