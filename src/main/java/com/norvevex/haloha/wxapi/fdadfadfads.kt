/*
 * Stores a name, school and age privately, filled in by either of two constructors.
 */
package com.norvevex.haloha.wxapi

class fdadfadfads {
    private var name: String
    /**
     * Stays 0 when the two-argument constructor is used, since only the three-argument one sets
     * it.
     */
    private var age = 0
    private var school: String

    constructor(name: String, school: String) {
        this.school = school
        this.name = name
    }

    constructor(name: String, school: String, age: Int) {
        this.school = school
        this.name = name
        this.age = age
    }
}
