// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.web;

public enum FileTransmissionType {
    Upload, Download
}
