/*
 * Holds ten text values as a plain mutable bean. Each private String field has one getter and one
 * setter that read or replace it directly, with no checks, copying or derived values, so a new
 * instance starts with every field null until set. The accessor names keep the snake_case of the
 * fields, such as getBody_number, so any code that matches fields to accessors by name sees these
 * exact spellings.
 */
package com.renralin.toyotabooking.CameraDetector.Model;

public class UpBookID {
	
	/**
	 * No constructor is declared, so only Java's implicit no-argument constructor exists.
	 */
	private String model;
	private String body_number;
	private String owner;
	private String card_id;
	private String text;
	private String watermark;
	private String transaction_id;
	private String file;
	private String file_name;
	private String transfer_id;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBody_number() {
		return body_number;
	}

	public void setBody_number(String body_number) {
		this.body_number = body_number;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getTransfer_id() {
		return transfer_id;
	}

	public void setTransfer_id(String transfer_id) {
		this.transfer_id = transfer_id;
	}
}
