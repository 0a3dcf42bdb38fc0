package com.apptimize;

public class ApptimizeFailure extends ApptimizeException2 {
}
