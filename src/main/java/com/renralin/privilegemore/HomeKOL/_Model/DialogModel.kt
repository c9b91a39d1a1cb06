/*
 * Mutable holder for an id, a name and a flag1 string, set together.
 */
package com.renralin.privilegemore.HomeKOL._Model

class DialogModel {
    var id: String
    var name: String
    var flag1: String

    constructor(id: String, name: String, flag1: String) {
        this.id = id
        this.name = name
        this.flag1 = flag1
    }
}
