package com.lanronia.periit;

/**
 * One row of the test book: the student's name, application number and university register number.
 */
class Test {
    String name, applNo, annaUnivRegNo;

    Test(String name, String applNo, String annaUnivRegNo) {
        this.name = name;
        this.applNo = applNo;
        this.annaUnivRegNo = annaUnivRegNo;
    }
}
