/*
 * Plain holder for one frame of an error's stack: function, file, class, source, and a line and
 * column position.
 */
package com.akamai.mpulse.core.beacons.collector;

public class BeaconErrorFrame {
	
	public String _functionName;
	public String _fileName;
	/**
	 * Boxed Integer, so line and column stay null until assigned, while the setters take int.
	 */
	public Integer _lineNumber;
	public Integer _columnNumber;
	public String _source;
	public String _className;
	
	public String getFunctionName() {
		return _functionName;
	}
	
	/**
	 * Setters are private, so code outside this class writes the public fields directly.
	 */
	private void setFunctionName(String functionName) {
		_functionName = functionName;
	}
	
	public String getFileName() {
		return _fileName;
	}
	
	private void setFileName(String fileName) {
		_fileName = fileName;
	}
	
	public Integer getLineNumber() {
		return _lineNumber;
	}
	
	private void setLineNumber(int lineNumber) {
		_lineNumber = lineNumber;
	}
	
	public Integer getColumnNumber() {
		return _columnNumber;
	}
	
	private void setColumnNumber(int columnNumber) {
		_columnNumber = columnNumber;
	}
	
	public String getSource() {
		return _source;
	}
	
	private void setSource(String source) {
		_source = source;
	}
	
	
	public String getClassName() {
		return _className;
	}
	
	private void setClassName(String className) {
		_className = className;
	}
	
	
}
