-- The keyring's database at version 0 of its schema, with its first user, admin (password
-- admin, masterkey) of class ADMIN; loaded by the creator (UploadDatabase), then the updaters
-- (KrgUpdater) take it to the version the program needs. The texts that the client's forms
-- edit may be NULL: an empty text box gives null.
CREATE TABLE `dbversion` (
  `version_id` INT NOT NULL,
  `version_name` VARCHAR(50) NOT NULL DEFAULT '',
  `lic_approved` VARCHAR(50) NOT NULL DEFAULT '',
  `dt_update` DATETIME NULL,
  PRIMARY KEY (`version_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
INSERT INTO `dbversion` (`version_id`, `version_name`, `lic_approved`, `dt_update`) VALUES (0, '', '', NOW());
CREATE TABLE `arch_classes` (
  `id_classe` INT NOT NULL AUTO_INCREMENT,
  `nome_classe` VARCHAR(100) NOT NULL DEFAULT '',
  `des_classe` VARCHAR(255) NOT NULL DEFAULT '',
  `chiavi` TEXT NOT NULL DEFAULT '',
  PRIMARY KEY (`id_classe`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `arch_users` (
  `user_id` INT NOT NULL AUTO_INCREMENT,
  `login` VARCHAR(100) NOT NULL DEFAULT '',
  `PASSWORD` VARCHAR(50) NOT NULL DEFAULT '',
  `real_name` VARCHAR(100) NOT NULL DEFAULT '',
  `email` VARCHAR(255) NOT NULL DEFAULT '',
  `abilitato` INT NOT NULL DEFAULT 1,
  `masterkey` INT NOT NULL DEFAULT 0,
  `classe` INT NULL DEFAULT NULL,
  `chiavi_utente` TEXT NOT NULL DEFAULT '',
  `n_logon` INT NOT NULL DEFAULT 0,
  `ultimo_logon` DATETIME NULL,
  PRIMARY KEY (`user_id`),
  KEY `do_logon` (`login`, `PASSWORD`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
INSERT INTO `arch_classes` (`id_classe`, `nome_classe`, `des_classe`, `chiavi`) VALUES (1, 'ADMIN', 'Administrators', 'SYSLOG');
INSERT INTO `arch_users` (`login`, `PASSWORD`, `real_name`, `abilitato`, `masterkey`, `classe`) VALUES ('admin', 'admin', 'Administrator', 1, 1, 1);
CREATE TABLE `customers` (
  `id_customer` INT NOT NULL AUTO_INCREMENT,
  `company` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `surname` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `address` VARCHAR(255) NULL,
  `city` VARCHAR(255) NULL,
  `zip` VARCHAR(50) NULL,
  `state` VARCHAR(255) NULL,
  `country` VARCHAR(255) NULL,
  PRIMARY KEY (`id_customer`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `licence_types` (
  `id_type` INT NOT NULL AUTO_INCREMENT,
  `agents` INT NOT NULL DEFAULT 0,
  `servers` INT NOT NULL DEFAULT 0,
  `days` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `licences` (
  `id_licence` INT NOT NULL AUTO_INCREMENT,
  `id_type` INT NOT NULL,
  `status` VARCHAR(20) NOT NULL DEFAULT 'NOT_GENERATED',
  `purchased_key` VARCHAR(255) NOT NULL DEFAULT '',
  `final_key` TEXT NULL,
  `start_validity` DATETIME NULL,
  `end_validity` DATETIME NULL,
  PRIMARY KEY (`id_licence`),
  KEY `by_purchased_key` (`purchased_key`),
  CONSTRAINT `fk_licence_type` FOREIGN KEY (`id_type`) REFERENCES `licence_types` (`id_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `qm_instances` (
  `qm_id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `id_customer` INT NOT NULL,
  `host_url` VARCHAR(255) NULL,
  `host_username` VARCHAR(100) NULL,
  `host_password` VARCHAR(100) NULL,
  `id_renew_type` INT NOT NULL,
  `auto_renew_enabled` TINYINT(1) NOT NULL DEFAULT 0,
  `auto_renew_end_date` DATETIME NULL,
  PRIMARY KEY (`qm_id`),
  CONSTRAINT `fk_instance_customer` FOREIGN KEY (`id_customer`) REFERENCES `customers` (`id_customer`),
  CONSTRAINT `fk_instance_renew_type` FOREIGN KEY (`id_renew_type`) REFERENCES `licence_types` (`id_type`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE `qm_instance_licences` (
  `qm_id` INT NOT NULL,
  `id_licence` INT NOT NULL,
  KEY `by_instance` (`qm_id`),
  CONSTRAINT `fk_log_instance` FOREIGN KEY (`qm_id`) REFERENCES `qm_instances` (`qm_id`),
  CONSTRAINT `fk_log_licence` FOREIGN KEY (`id_licence`) REFERENCES `licences` (`id_licence`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
